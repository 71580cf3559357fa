/*
 * Two callbacks: getDataFormSrv takes a reset flag and result takes a reconnect flag.
 */
package ixvivex.com.kimsdk.external.assistant;

public interface OperationLisener {

      void getDataFormSrv(boolean reset);

      void result(boolean isReconnect);
    
}
