/*
 * Declares the accessors for the flat list of contract definition rows that a contract definition
 * view model builds and exposes.
 */
package pl.selvalor.ksnaviconpartnerprograms.modelView;

import java.util.ArrayList;

import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractDefinitionObject;

public interface ContractDefinitionInterface {
    ArrayList<RowContractDefinitionObject> getRowContractDefinitionObjects();

    void setRowContractDefinitionObjects(ArrayList<RowContractDefinitionObject> rowContractDefinitionObjects);
}
