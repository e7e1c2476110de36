package com.dratalin

/**
 * 带索引映射的列表容器实现
 *
 * 通过索引映射关系实现对底层列表的间接访问
 * 按索引的列表操作都会通过 IndexMapper 进行索引转换
 *
 * @param delegate 底层实际存储数据的列表
 */
class IndexMappedList<T>(private val delegate: MutableList<T>) : AbstractMutableList<T>() {

    /**
     * size is read straight from delegate and is not mapped, so both lists always have the same
     * size.
     */
    override val size: Int
        get() = delegate.size

    /**
     * 通过位置获取元素
     * @param index 列表索引，经过映射后访问实际存储位置
     * @return 指定位置的元素
     */
    override fun get(index: Int): T = delegate[IndexMapper.mapIndex(this, index)]

    /**
     * 替换指定位置的元素
     * @param index 列表索引，经过映射后访问实际存储位置
     * @param element 新元素
     * @return 被替换的旧元素
     */
    override fun set(index: Int, element: T): T
        = delegate.set(IndexMapper.mapIndex(this, index), element)

    /**
     * 在指定位置插入元素
     * @param index 列表索引，经过映射后访问实际插入位置
     * @param element 要插入的元素
     */
    override fun add(index: Int, element: T)
        = delegate.add(IndexMapper.mapAddIndex(this, index), element)

    /**
     * 删除指定位置的元素
     * @param index 列表索引，经过映射后访问实际删除位置
     * @return 被删除的元素
     */
    override fun removeAt(index: Int): T
        = delegate.removeAt(IndexMapper.mapIndex(this, index))

    /**
     * 清空列表，委托给底层列表实现
     */
    override fun clear() = delegate.clear()
}
