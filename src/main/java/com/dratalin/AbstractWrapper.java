/*
 * Abstract type joining WrapperBase and WrapperContract; its constructors either pass an object on
 * to WrapperBase or pass nothing.
 */
package com.dratalin;

public abstract class AbstractWrapper extends WrapperBase implements WrapperContract {

    public AbstractWrapper(Object obj) {
        super(obj);
    }

    public AbstractWrapper() {
    }
}
