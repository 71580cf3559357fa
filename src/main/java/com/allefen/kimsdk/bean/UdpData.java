package com.allefen.kimsdk.bean;

import java.util.List;

/**
 * 房间服务 /room/item 返回的媒体中转服务器参数
 */
public class UdpData {

    private int code;
    private DataBean data;

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String ip;
        private int port;
        private int number;
        private int time;
        private List<StunlistBean> stunlist;

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public void setStunlist(List<StunlistBean> stunlist) {
            this.stunlist = stunlist;
        }

        public static class StunlistBean {
            private int index;
            private String ip;
            private int port;

            public void setIndex(int index) {
                this.index = index;
            }

            public void setIp(String ip) {
                this.ip = ip;
            }

            public void setPort(int port) {
                this.port = port;
            }
        }
    }
}
