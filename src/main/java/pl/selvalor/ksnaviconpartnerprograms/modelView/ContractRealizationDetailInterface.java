/*
 * Declares access to a list of contract realization rows and a prepareRows method that fills that
 * list.
 */
package pl.selvalor.ksnaviconpartnerprograms.modelView;

import java.util.ArrayList;

import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractRealizationObject;

public interface ContractRealizationDetailInterface {
    ArrayList<RowContractRealizationObject> getRowContractRealizationObjects();

    void setRowContractRealizationObjects(ArrayList<RowContractRealizationObject> rowContractRealizationObjects);

    void prepareRows();
}
