// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: the entity
// handed to a SocializeClientListener; the app never reads it.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
