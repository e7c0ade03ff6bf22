package com.welroto.churchlife.webservice;

/**
 * A comment to add to a person (ApiComments.commentAdd): the person and the comment type name the
 * call, and the public fields are sent as its JSON body.
 */
public class CoreCommentChangeRequest extends CoreObject {
    public int IndvID;
    public int CommentTypeId;
    public String CommentBody;
}
