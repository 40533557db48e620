/*
 * Posted to the main looper by StartDallelioService when stored opcode details are found. It logs
 * a debug line and shows a short toast through the service's application context.
 */
package com.dallelio.nexgetalkclass5.app;

import android.util.Log;
import android.widget.Toast;

import utility.AndroidLogger;

class AlreadyPresentOpcodeRunnable implements Runnable {
    final StartDallelioService service;

    AlreadyPresentOpcodeRunnable(StartDallelioService service)
    {
        this.service = service;
    }
    public void run()
    {
        AndroidLogger.log(Log.DEBUG,service.TAG, " opcode details are already present!!");
        Toast.makeText(service.getApplicationContext(), "opcode details are already present!!", Toast.LENGTH_SHORT).show();
    }
}
