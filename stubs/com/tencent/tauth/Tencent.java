// Stand-in for the Tencent QQ SDK (com.tencent.tauth), which no registry serves. QQ sign-in is
// an outside service and is not rebuilt: there is never a session, so no result is handled.
package com.tencent.tauth;

import android.content.Intent;

public class Tencent {
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
