/*
 * Splits a storage name into a type tag, an optional organisation code, a storage id and a suffix;
 * the fields are filled only by the nested builder, which returns null for any name it rejects.
 */
package com.ixvivex.kuliaobase.data.http.livedata.entity;

/**
 * 标准的文件存储名称结构
 */
public class FileStorageNameEntity {
    //存储类型
    private String nfsTag;
    //组织编码
    private String actNo;
    private String storageId;
    private String suffix;

    public String getNfsTag(){
        return nfsTag;
    }

    public String getActNo(){
        return actNo;
    }

    public String getStorageId(){
        return storageId;
    }

    public String getSuffix(){
        return suffix;
    }

    @Override
    public String toString(){
        return String.format("[nfsTag=%s, actNo=%s, storageId=%s, suffix=%s]", nfsTag, actNo, storageId, suffix);
    }

    public static final class Builder {
        private Builder() {

        }

        /**
         * Drops the first four characters, so a shorter input throws, then rejects a remainder
         * that begins with http, contains a slash, has no dot or splits into more than two
         * dot-separated parts; for example a remainder Kab-xyz.png gives tag K, code ab, id xyz
         * and suffix png, while Kxyz.png leaves the code null.
         */
        public static FileStorageNameEntity buildFromStorageName(String storageName){
            String name = storageName.substring(4);
            int ip_point = name.indexOf("-");
            int dot = name.lastIndexOf(".");

            if((name.startsWith("http") || name.contains("/"))){
                return null;
            }else if(!name.contains(".")){
                return null;
            }else if(name.split("\\.").length > 2){
                return null;
            }

            FileStorageNameEntity entiy = new FileStorageNameEntity();
            if(-1 == ip_point){
                //UUID格式 M5684234wdfsddfff.jpg
                entiy.nfsTag = name.substring(0, 1);
                entiy.storageId = name.substring(1, dot);
                entiy.suffix = name.substring(dot + 1);
            }else{
                entiy.nfsTag = name.substring(0, 1);
                entiy.actNo = name.substring(1, ip_point);
                entiy.storageId = name.substring(ip_point + 1, dot);
                entiy.suffix = name.substring(dot + 1);
            }
            return entiy;
        }
    }
}
