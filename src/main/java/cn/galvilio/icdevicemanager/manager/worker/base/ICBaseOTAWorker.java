package cn.galvilio.icdevicemanager.manager.worker.base;

import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;

/**
 * Base of firmware upgrade workers. Upgrade data goes out in long runs of writes without
 * response, so each such write can be held back by a pause that gives the device time to store
 * the previous packet.
 */
public class ICBaseOTAWorker extends ICBaseWorker {

    public void writeData(byte[] data, String service, String characteristic, ICBlePWriteDataModel.ICBlePWriteDataType type, int intervalMs) {
        try {
            Thread.sleep(intervalMs);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return;
        }
        writeData(data, service, characteristic, type);
    }
}
