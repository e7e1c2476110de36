package com.dratalin

/**
 * 定义具有6个**参数**的函数类型。
 *
 * @param P1 第一个参数的类型
 * @param P2 第二个参数的类型
 * @param P3 第三个参数的类型
 * @param P4 第四个参数的类型
 * @param P5 第五个参数的类型
 * @param P6 第六个参数的类型
 * @param R 返回类型
 */
interface Function6<in P1, in P2, in P3, in P4, in P5, in P6, out R> : Function<R> {
    /**
     * 调用特定参数的函数并返回结果。
     *
     * @param p1 第一个参数
     * @param p2 第二个参数
     * @param p3 第三个参数
     * @param p4 第四个参数
     * @param p5 第五个参数
     * @param p6 第六个参数
     * @return 函数调用的结果
     */
    fun invoke(p1: P1, p2: P2, p3: P3, p4: P4, p5: P5, p6: P6): R
}
