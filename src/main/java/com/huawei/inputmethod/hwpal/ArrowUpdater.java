package com.huawei.inputmethod.hwpal;

/**
 * Single-method callback asking an implementer to refresh its arrow status.
 */
interface ArrowUpdater {
	public void updateArrowStatus();
}
