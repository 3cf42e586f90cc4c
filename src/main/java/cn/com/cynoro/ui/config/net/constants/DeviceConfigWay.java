package cn.com.cynoro.ui.config.net.constants;

/**
 * 配网方式（与服务端配网步骤 networkType 一致）
 */
public enum DeviceConfigWay {
    /** wifi 快连(AirKiss 广播) */
    SmartConfig(1),
    /** 设备热点(AP) */
    APConfig(2),
    /** 蓝牙辅助 wifi 配网 */
    BLEConfig(3),
    /** 蓝牙直连设备 */
    BlueToothConfig(4),
    /** ZigBee 子设备(经网关) */
    ZigBeeConfig(5);

    private final int way;

    DeviceConfigWay(int way) {
        this.way = way;
    }

    public int getWay() {
        return way;
    }
}
