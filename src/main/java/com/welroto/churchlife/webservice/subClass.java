/*
 * Keeps one callback set by registerCallback and invokes it from doSomething; calling doSomething
 * first throws NullPointerException.
 */
package com.welroto.churchlife.webservice;

public class subClass {

    interface MyCallbackClass {
        void callbackReturn();
    }

    MyCallbackClass myCallbackClass;

    void registerCallback(MyCallbackClass callback) {
        myCallbackClass = callback;
    }

    void doSomething() {
        myCallbackClass.callbackReturn();
    }
}
