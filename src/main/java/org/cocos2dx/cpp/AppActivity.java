/*
 * Entry activity that inherits all its behaviour from Cocos2dxActivity; the tests use it as their
 * host activity.
 */
package org.cocos2dx.cpp;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
}
