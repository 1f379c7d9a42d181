/*
 * Callbacks from PlayLayout: state, frame rate, recording, playing, audio and talk from its
 * polling handler, and menu, control and swipe events from touches.
 */
package net.sy110.vcloud.entity;

public interface StateChangeListener {
	/**
	 * 状态改变
	 * @param state
	 */
	public void stateChange(int state,String fps);

	/**
	 * 显示菜单按钮
	 */
	public void showMenuBtn(boolean state);

	/**
	 * 显示控制按钮
	 */
	public void showControlBtn(boolean state);

	/**
	 * 是否在录像
	 */
	public void isRecord(boolean state);

	/**
	 * 是否在播放
	 */
	public void isPlaying(boolean state);
	
	public void isAudio(boolean open);
	
	public void isTalk(boolean open);
	
	public void isTouchMove(boolean isNext);
}
