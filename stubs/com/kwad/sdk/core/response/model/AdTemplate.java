/*
 * Stand-in for the Kuaishou SDK's ad response, which can't be had: the ads it carries.
 */
package com.kwad.sdk.core.response.model;

import java.util.ArrayList;
import java.util.List;

public class AdTemplate {

    public List<AdInfo> adInfoList = new ArrayList<>();
}
