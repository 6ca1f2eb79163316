/*
 * Steps a request can report, ordinals 0 to 8; Request's int actions use bit flags instead.
 */
package com.lorrelix.apkmanager.download;

public enum Action {
    DOWNLOAD,           //0
    INSTALL,            //1
    DOWNLOAD_SUCCEED,   //2
    INSTALL_SUCCEED,    //3
    UPDATE_SUCCEED,     //4
    UNINSTALL_SUCCEED,  //5
    PAUSE,              //6
    RESUME,             //7
    FAILED,             //8
}
