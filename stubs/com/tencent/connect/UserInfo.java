// Stand-in for the Tencent QQ SDK (com.tencent.connect), which no registry serves: the QQ user
// profile, only named as a field type.
package com.tencent.connect;

public class UserInfo {
}
