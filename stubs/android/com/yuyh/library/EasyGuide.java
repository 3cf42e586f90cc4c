// Stand-in for EasyGuide (com.yuyh.library; not available here): the app only declares a field of this type.
package com.yuyh.library;

public class EasyGuide {
}
