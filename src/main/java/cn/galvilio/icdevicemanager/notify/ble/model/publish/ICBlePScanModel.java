/*
 * Payload for scan and discovery requests: services lists what to scan for, while service with
 * characteristics names the characteristics to find on one service.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.publish;

import java.util.ArrayList;
import java.util.List;

/**
 * A scan request (services) or a characteristic discovery request (service).
 */
public class ICBlePScanModel extends ICBlePBaseModel {
    public ICBlePScanType type;
    /**
     * Starts empty and only grows, because addServices appends and does not check for entries
     * already present.
     */
    public List<String> services = new ArrayList<>();
    public String service;
    public List<String> characteristics;

    public void addServices(List<String> services) {
        this.services.addAll(services);
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to that list show up here.
     */
    public void setService(String service, List<String> characteristics) {
        this.service = service;
        this.characteristics = characteristics;
    }

    public enum ICBlePScanType {
        ICBlePScanTypeScanDevice,
    }
}
