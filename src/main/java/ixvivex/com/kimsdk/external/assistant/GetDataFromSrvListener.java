/*
 * Extends OperationLisener and only redeclares getDataFormSrv, adding no new method.
 */
package ixvivex.com.kimsdk.external.assistant;

public interface GetDataFromSrvListener extends OperationLisener{

      @Override
      void getDataFormSrv(boolean reset);
    
}
