/* Stand-in for SmartRefreshLayout 1.x (not served; its 2.x builds need the old support library). */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
