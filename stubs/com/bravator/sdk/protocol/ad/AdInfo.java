// Stand-in for the ad SDK: one ad (image URLs, a resource URL) and the data received for it.
package com.bravator.sdk.protocol.ad;

import java.util.*;

public final class AdInfo {

    private List<String> imageUrls = List.of();
    private String resourceUrl = "";
    private AdType type = AdType.enum_AD_IMAGE;
    private byte[] data = new byte[0];
    private int sequence;
    private boolean success;

    public void load(Map<String, String> fields) {
        String images = fields.getOrDefault("image", "");
        imageUrls = images.isEmpty() ? List.of() : Arrays.asList(images.split(","));
        resourceUrl = fields.getOrDefault("resource", "");
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public String getCacheName() {
        return imageUrls.isEmpty() ? "" : imageUrls.get(0);
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public boolean hasResource() {
        return !resourceUrl.isEmpty();
    }

    public boolean isHttpResource() {
        return resourceUrl.startsWith("http");
    }

    public String getHttpUrl() {
        return resourceUrl;
    }

    public AdType getType() {
        return type;
    }

    public void setType(AdType type) {
        this.type = type;
    }

    public void setData(byte[] data) {
        this.data = data;
        sequence = 0;
    }

    public void appendData(byte[] block) {
        byte[] head = sequence == 0 ? new byte[0] : data;
        data = Arrays.copyOf(head, head.length + block.length);
        System.arraycopy(block, 0, data, head.length, block.length);
        sequence++;
    }

    public void resetData() {
        setData(new byte[0]);
    }

    public int getSequence() {
        return sequence;
    }

    public byte[] getBytes() {
        return data;
    }

    public boolean isValid() {
        return data.length > 0;
    }

    public void decode() {
        // Nothing to decode: the stand-in keeps the data as received.
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
