package com.huawei.inputmethod.hwpal;

/**
 * Receives the choices and gestures of the candidate views and the expanded candidate grid.
 */
public interface CandidateViewListener {
	/** A candidate was tapped; choiceId is its absolute index in the candidates list. */
	public void onClickChoice(int choiceId);

	/** A candidate of the expanded grid was chosen; choiceId is its absolute index. */
	public void onSelectGesture(int choiceId);

	public void onDelGesture();

	public void onBackGesture();

	public void onToBottomGesture();

	public void onToTopGesture();
}
