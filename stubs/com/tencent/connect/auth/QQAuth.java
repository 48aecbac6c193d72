// Stand-in for the Tencent QQ SDK (com.tencent.connect.auth), which no registry serves: the QQ
// sign-in session, only named as a field type.
package com.tencent.connect.auth;

public class QQAuth {
}
