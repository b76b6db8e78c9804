package cn.jpush.android.api;

import java.util.Set;

/**
 * Stands in for JPush's TagAliasCallback: told the result of setAlias (0 = success).
 */
public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
