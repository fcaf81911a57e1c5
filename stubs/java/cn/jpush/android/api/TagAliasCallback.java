// Stand-in for the JPush push service SDK, which is not served for this build. The callback
// that reports the result of setting an alias or tags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	/** responseCode 0 means the alias and tags were taken. */
	void gotResult(int responseCode, String alias, Set<String> tags);
}
