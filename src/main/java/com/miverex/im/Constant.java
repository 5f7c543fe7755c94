/*
 * String keys shared by the chat code: list item ids for new friends, chat room, robots and
 * groups, an account-removed marker, and message attribute names for robot message type and voice
 * or video calls.
 */
package com.miverex.im;

public class Constant {

    /**
     * 新的朋友请求
     */
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    /**
     * 聊天室
     */
    public static final String CHAT_ROOM = "item_chatroom";
    /**
     * 智能机器人
     */
    public static final String CHAT_ROBOT = "item_robots";

    /**
     * 群聊
     */
    public static final String GROUP_USERNAME = "item_groups";


    /**
     * 账号在别处登录
     */
    public static final String ACCOUNT_REMOVED = "account_removed";

    /**
     * 机器人消息ID
     */
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

    /**
     * 语音聊天
     */
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

    /**
     * 视频聊天
     */
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
}
