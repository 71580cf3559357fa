/*
 * Role names as plain strings. Each value equals its constant name, so roles compare as exact
 * strings.
 */
package ixvivex.com.kimsdk.external.assistant;

public class GroupMemberRole {
    /**
     * 普通成员
     */
    public static  final String MEMBER = "MEMBER";
    /**
     * 管理员
     */
    public static  final String MANAGER = "MANAGER";
    /**
     * 群主
     */
    public static  final String MASTER =  "MASTER";
}
