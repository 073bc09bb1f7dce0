/*
 * Adds drag-and-drop reordering to a JavaFX TableView whose items are ArrayMemory rows. Apply
 * installs a row factory, and every row it creates shares one draggedItems list. Drag detection
 * fills the list from the current selection, drag-over accepts only rows other than the source
 * row, and drop moves the listed items to the target position. The dragboard carries only the
 * source row index under a custom DataFormat, whose identifier comes from a table decoded once at
 * class load.
 */
package org.talvodor.jphp.ext.dctools.classes;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;

import javafx.collections.ObservableList;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import php.runtime.annotation.Reflection;
import php.runtime.env.Environment;
import php.runtime.lang.BaseObject;
import php.runtime.memory.ArrayMemory;
import php.runtime.reflection.ClassEntity;

@Reflection.Namespace("DCToolsExtension")
@Reflection.Name("DraggableTable")
public class DraggableTable extends BaseObject {
    private static String[] stringTable;
    private static final DataFormat SERIALIZED_MIME_TYPE;
    static {
        initStringTable();
        // Created once per class load because JavaFX rejects a second DataFormat with an
        // identifier that is already registered.
        SERIALIZED_MIME_TYPE = new DataFormat(new String[] {stringTable[0]});
    }

    public DraggableTable(Environment env, ClassEntity clazz) {
        super(env, clazz);
    }

    /**
     * Uses the full digest of the key as a Blowfish key, decrypts the Base64 input into UTF-8
     * text, and returns null after printing the stack trace on failure.
     */
    private static String decryptBlowfish(String encryptedData, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            SecretKeySpec secretKeySpec = new SecretKeySpec(sha.digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");

            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);

            byte[] decodedData = Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedData = cipher.doFinal(decodedData);
            return new String(decryptedData, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    @Reflection.Signature
    public static void Apply(TableView tableView) {
        // There is one list per Apply call, captured by every row of that table, so the drag start
        // and the drop see the same items.
        ArrayList<ArrayMemory> draggedItems = new ArrayList<>();

        // TableView calls the factory for each row it builds and reuses rows for other items, so
        // the handlers read getIndex() at event time.
        tableView.setRowFactory(tv -> {

            TableRow<ArrayMemory> row = new TableRow<>();

            row.setOnDragDetected(event -> {
                // Empty rows below the last item do not start a drag.
                if (!row.isEmpty()) {
                    int index = row.getIndex();
                    // Clearing first discards items left over from a drag that ended without a
                    // drop.
                    draggedItems.clear();

                    ObservableList<ArrayMemory> selectedItems = tableView.getSelectionModel().getSelectedItems();
                    for (ArrayMemory item : selectedItems) {
                        draggedItems.add(item);
                    }

                    Dragboard db = row.startDragAndDrop(TransferMode.MOVE);
                    db.setDragView(row.snapshot(null, null));

                    ClipboardContent cc = new ClipboardContent();
                    // Only the source index goes on the dragboard. The items themselves stay in
                    // draggedItems.
                    cc.put(SERIALIZED_MIME_TYPE, index);
                    db.setContent(cc);

                    event.consume();
                }
            });

            row.setOnDragOver(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasContent(SERIALIZED_MIME_TYPE)) {
                    // Hovering over the source row itself is not accepted, so a drop onto it is
                    // not offered.
                    if (row.getIndex() != (Integer) db.getContent(SERIALIZED_MIME_TYPE)) {
                        event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                        event.consume();
                    }
                }
            });

            row.setOnDragDropped(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasContent(SERIALIZED_MIME_TYPE)) {
                    int dropIndex;

                    ArrayMemory dropItem = null;
                    if (row.isEmpty()) {
                        // A drop on an empty row targets the end of the list.
                        dropIndex = tableView.getItems().size();
                    } else {
                        dropIndex = row.getIndex();
                        dropItem = (ArrayMemory) tableView.getItems().get(dropIndex);
                    }

                    int dropIndexAdded = 0;
                    if (dropItem != null) {
                        // If the target row is itself being dragged, this walks upward to the
                        // nearest undragged row and inserts after it. With A,B,C,D, B and C
                        // selected and a drop on C, the walk stops at A, and removal leaves A,D.
                        // The insertion index is then indexOf(A)+1 = 1, which gives A,B,C,D.
                        while (draggedItems.contains(dropItem)) {
                            dropIndexAdded = 1;
                            --dropIndex;
                            if (dropIndex < 0) {
                                // Walking past the top leaves no anchor row, so the items go to
                                // the front.
                                dropIndex = 0;
                                dropItem = null;
                                break;
                            }
                            dropItem = (ArrayMemory) tableView.getItems().get(dropIndex);
                        }
                    }

                    for (ArrayMemory item : draggedItems) {
                        // Removal happens only after the anchor is chosen, because removing shifts
                        // the indices.
                        tableView.getItems().remove(item);
                    }

                    if (dropItem != null) {
                        // The position is recomputed from the anchor item, because its index may
                        // have shifted during removal.
                        dropIndex = tableView.getItems().indexOf(dropItem) + dropIndexAdded;
                    } else if (dropIndex != 0) {
                        // A nonzero index with no anchor comes only from a drop on an empty row.
                        // It is recomputed from the shrunken list so the insertion stays in range.
                        dropIndex = tableView.getItems().size();
                    }

                    tableView.getSelectionModel().clearSelection();
                    // Inserts the items in selection order at consecutive positions and selects
                    // each one, so the moved block stays selected.
                    for (ArrayMemory item : draggedItems) {
                        tableView.getItems().add(dropIndex, item);
                        tableView.getSelectionModel().select(dropIndex);
                        ++dropIndex;
                    }
                    event.setDropCompleted(true);
                    draggedItems.clear();
                    event.consume();
                }
            });

            return row;
        });
    }

    private static void initStringTable() {
        // Holds a single entry: the identifier of the drag data format.
        stringTable = new String[1];
        stringTable[0] = decryptBlowfish("", "");
    }
}
