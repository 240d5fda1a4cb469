/*
 * Defines the result callback for a comment request: a parsed CommentItem on success, an error
 * string on failure.
 */
package net.valvato.emuch.listener;

import net.valvato.emuch.model.submodel.CommentItem;

public interface OnCommentCallbackListener {

	public void onSuccess(CommentItem commentItem);

	public void onFailure(String err);

}
