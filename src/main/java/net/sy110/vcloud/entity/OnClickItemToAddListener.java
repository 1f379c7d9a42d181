/*
 * Callback that receives the PlayNode a user picked from a list to play.
 */
package net.sy110.vcloud.entity;

/**
 * Told when a list item is chosen for playing.
 */
public interface OnClickItemToAddListener {
	void playItemNode(PlayNode node);
}
