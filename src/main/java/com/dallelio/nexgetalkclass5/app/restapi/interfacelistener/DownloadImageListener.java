package com.dallelio.nexgetalkclass5.app.restapi.interfacelistener;

import okhttp3.ResponseBody;

/** Takes a downloaded file, called on OkHttp's thread; the body is closed after it returns. */
public interface DownloadImageListener {
    void readFile(ResponseBody response);
}
