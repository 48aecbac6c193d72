// Stand-in for the Umeng update SDK (com.umeng.update), which no registry serves: the details of
// a new version; none is ever found here.
package com.umeng.update;

public class UpdateResponse {
}
