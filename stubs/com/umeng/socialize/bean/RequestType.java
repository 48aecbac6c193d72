// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: the kind of
// service asked of UMServiceFactory.
package com.umeng.socialize.bean;

public enum RequestType {
	SOCIAL
}
