package com.lannevel.adx.sdk.entity;

/**
 * The reflection map of the slot config: names of the private fields (and JSON keys) in the
 * networks' ad objects that hold the ad's content, so that a renamed field follows without a new
 * build. sh switches the "ad still incomplete" check on.
 */
public class RfxEntity {
    /**
     * sh stays false unless the config sets it, so the incompleteness check is off by default.
     */
    private boolean sh;
    /**
     * tt and gdt may each be null. Check them before following their names.
     */
    private TtBean tt;
    private GdtBean gdt;

    public boolean isSh() {
        return sh;
    }

    public TtBean getTt() {
        return tt;
    }

    public GdtBean getGdt() {
        return gdt;
    }

    /** Field names of one object of the ad: its own fields, or the objects it holds (oj, oj2). */
    public static class NamesBean {
        /**
         * oj and oj2 name objects that are held, while the other fields name values of this
         * object.
         */
        public String oj;
        public String oj2;
        public String pe;
        public String ae;
        public String lk;
        public String av;
        public String ac;
        public String igl;
        public String iul;
        public String vul;
        public String dul;
        public String dn;

        /**
         * Only oj, pe, ae and lk have getters. The other names are read through the public fields.
         */
        public String getOj() {
            return oj;
        }

        public String getPe() {
            return pe;
        }

        public String getAe() {
            return ae;
        }

        public String getLk() {
            return lk;
        }
    }

    public static class TtBean {
        /**
         * One field chain per ad kind, each followed from the ad object to the one that holds its
         * content.
         */
        private ChainBean nfd;
        private ChainBean rd;
        private ChainBean fl;
        private ChainBean sh;
        private CnBean cn;

        public ChainBean getNfd() {
            return nfd;
        }

        public ChainBean getRd() {
            return rd;
        }

        public ChainBean getFl() {
            return fl;
        }

        public ChainBean getSh() {
            return sh;
        }

        public CnBean getCn() {
            return cn;
        }

        /** Up to three fields followed in turn from the ad, each looked up that many superclasses up (_l). */
        public static class ChainBean {
            public String oj;
            public String oj2;
            public String oj3;
            /**
             * For example, an oj_l of 2 looks oj up in the class two levels above; the ad's own
             * class counts as 0.
             */
            public int oj_l;
            public int oj2_l;
            public int oj3_l;
        }

        /** The content object's fields: title, button text, app, corporation, images, icon, video. */
        public static class CnBean {
            /**
             * te and dc are plain names, while the other entries name objects with fields of their
             * own.
             */
            public String te;
            public String dc;
            public NamesBean ao;
            public NamesBean cio;
            public NamesBean igo;
            public NamesBean ino;
            public NamesBean vo;
        }
    }

    public static class GdtBean {
        private RdBean rd;
        private ShBean sh;
        private CnBean cn;
        /**
         * Interstitial (full screen, half screen) and native express view: the fields from the ad
         * to its content JSON, separated by spaces, each with one '^' per superclass above the
         * holder's class.
         */
        private String it;
        /**
         * For example, "x ^y" means field x of the ad, then field y declared one class above the
         * class of x's value.
         */
        private String ih;
        private String ne;

        public RdBean getRd() {
            return rd;
        }

        public ShBean getSh() {
            return sh;
        }

        public CnBean getCn() {
            return cn;
        }

        public String getIt() {
            return it;
        }

        public String getIh() {
            return ih;
        }

        public String getNe() {
            return ne;
        }

        /** Reward video: the fields from the ad to its content JSON. */
        public static class RdBean {
            private OjBean oj;

            public OjBean getOj() {
                return oj;
            }

            public static class OjBean {
                /**
                 * l1 to l4 are the steps from the ad to its content JSON, in that order.
                 */
                private String l1;
                private String l2;
                private String l3;
                private String l4;

                public String getL1() {
                    return l1;
                }

                public String getL2() {
                    return l2;
                }

                public String getL3() {
                    return l3;
                }

                public String getL4() {
                    return l4;
                }
            }
        }

        /** Splash: the fields from the ad to its content JSON. */
        public static class ShBean {
            private OjBean oj;

            public OjBean getOj() {
                return oj;
            }

            /**
             * The splash path has six names: l1 to l4 inherited from the reward path, plus l5 and
             * l6.
             */
            public static class OjBean extends RdBean.OjBean {
                private String l5;
                private String l6;

                public String getL5() {
                    return l5;
                }

                public String getL6() {
                    return l6;
                }
            }
        }

        /** Keys of the content JSON (rae and dul also name the product's ad type and demo url fields). */
        public static class CnBean {
            private String te;
            private String dc;
            /**
             * ao is a NamesBean with names of its own, unlike the plain key strings around it.
             */
            private NamesBean ao;
            private String iwx;
            private String wul;
            private String rae;
            private String ac;
            private String igl;
            private String ig;
            private String vul;
            private String dn;
            private String ace;
            private String dul;

            public String getTe() {
                return te;
            }

            public String getDc() {
                return dc;
            }

            public NamesBean getAo() {
                return ao;
            }

            public String getIwx() {
                return iwx;
            }

            public String getWul() {
                return wul;
            }

            public String getRae() {
                return rae;
            }

            public String getAc() {
                return ac;
            }

            public String getIgl() {
                return igl;
            }

            public String getIg() {
                return ig;
            }

            public String getVul() {
                return vul;
            }

            public String getDn() {
                return dn;
            }

            public String getAce() {
                return ace;
            }

            public String getDul() {
                return dul;
            }
        }
    }
}
