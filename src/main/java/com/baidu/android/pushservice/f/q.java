/*
 * Runnable that, when run, passes the holder's a_4 field to com.baidu.frontia.base.b.a.b. On true
 * it calls nettySend with its own flag and then clears c_3. Otherwise it may log "Network is not
 * reachable!".
 */
package com.baidu.android.pushservice.f;

import com.baidu.android.pushservice.a_2;

/**
 * 网络发送任务
 */
class q implements Runnable{
    final p b;
    final boolean a_4;

    q(p b, boolean a_4){
        this.b = b;
        this.a_4 = a_4;
    }

    @Override
    public void run(){
        if (!com.baidu.frontia.base.b.a.b(b.a_4)) {
            if (a_2.a(b.a_4)) {
                com.baidu.frontia.base.a.a.a.d("Statistics-BaseSender", "Network is not reachable!");
            }
        } else {
            b.nettySend(a_4);
            b.c_3 = false;
        }
    }
}
