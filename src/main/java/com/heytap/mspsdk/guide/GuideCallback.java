/*
 * Defines an empty interface with no methods, usable only as a type marker.
 */
package com.heytap.mspsdk.guide;

public interface GuideCallback {

}
