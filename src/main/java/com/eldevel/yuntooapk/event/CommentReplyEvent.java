package com.eldevel.yuntooapk.event;

/**
 * Asks the comment screen to reply to a comment.
 */
public class CommentReplyEvent {
    public String commentId;

    public CommentReplyEvent(String commentId) {
        this.commentId = commentId;
    }
}
