// Stand-in for the JPush SDK (cn.jpush.android.api), which no registry serves: told the result
// of setting the push alias and tags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int statusCode, String alias, Set<String> tags);
}
