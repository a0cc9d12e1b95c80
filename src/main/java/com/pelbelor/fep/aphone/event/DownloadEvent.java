package com.pelbelor.fep.aphone.event;

/** Posted when a page's resource download changes state; the page's DownloadState holds it. */
public class DownloadEvent {

    public enum DownloadEventState {
        LOADING, FAILURE, PAUSE, SUCCESS
    }
}
