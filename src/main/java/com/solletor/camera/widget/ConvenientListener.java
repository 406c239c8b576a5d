/*
 * Callback that reports where an action started and the index of the first moved item.
 */
package com.solletor.camera.widget;

public interface ConvenientListener {
    /**
     * type-1：action开始的位置
     * type-2：action移动第一个Item的Index
     */
    void onStartActoin(int actionPosition, int slidefirstPosition);
}
