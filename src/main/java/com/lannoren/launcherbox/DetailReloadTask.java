package com.lannoren.launcherbox;

final class DetailReloadTask implements Runnable {
    private OSLWDetail detail;

    DetailReloadTask(OSLWDetail lwpDetail) {
        detail = lwpDetail;
    }

    @Override
    public final void run() {
        detail.reload();
    }

}
