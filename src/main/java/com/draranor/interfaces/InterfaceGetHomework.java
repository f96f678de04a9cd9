package com.draranor.interfaces;

/**
 * "Done" taps of the homework list, reported with the homework's id.
 */
public interface InterfaceGetHomework {

    void clickOnDoneHomeWork(String hwplanId);
}
