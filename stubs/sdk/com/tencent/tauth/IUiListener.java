// Stand-in for the Tencent QQ SDK's result listener.
package com.tencent.tauth;

public interface IUiListener {
}
