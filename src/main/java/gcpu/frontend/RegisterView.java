/*
 * Builds the register viewer: a hidden root with three group nodes holding A and B, X and Y, and
 * PC and CCR as editable leaves. Leaf editing comes from TextFieldTreeCellImpl cells. The view
 * passes itself to the facade for breakpoint and number-format renders. On each update it copies
 * the values from the simulation hardware into the leaves and refreshes the tree. endSimulation
 * disables the tree until the next update that finds hardware.
 */
package gcpu.frontend;

import gcpu.simulator.HardwareExtension;
import gcpu.simulator.Simulateable;

import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.util.Callback;

public class RegisterView implements Simulateable, Updatable {
    private TreeView<String> view;
    private Register A;
    private Register B;
    private Register X;
    private Register Y;
    private Register PC;
    private Register CCR;

    /**
     * This tree represents the register viewer as a whole, housing all the registers and objects used to render them.
     * @param facade The {@literal GuiFacade} that interacts with this object.
     */
    public RegisterView(GuiFacade facade) {
        view=new TreeView<>();

        TreeItem<String> root=new TreeItem<>();

        TreeItem<String> generalRegisters=new TreeItem<>("General Purpose Registers");
        // false marks a non-word register and true (X, Y, PC) a word register; the last number
        // becomes that row's graphic text gap in the cell.
        A=new Register(view,"A",facade,false,55);
        B=new Register(view,"B",facade,false,55);
        generalRegisters.getChildren().addAll(A,B);

        TreeItem<String> indexRegisters=new TreeItem<>("Index Registers");
        X=new Register(view,"X",facade,true,55);
        Y=new Register(view,"Y",facade,true,55);
        indexRegisters.getChildren().addAll(X,Y);

        TreeItem<String> specialRegisters=new TreeItem<>("Special Purpose Registers");
        PC=new Register(view,"PC",facade,true,47);
        // CCR is the only row built from a subclass, and it is handed register A.
        CCR=new CCR(A,view,"CCR",facade,false,40);

        specialRegisters.getChildren().addAll(PC,CCR);

        root.getChildren().addAll(generalRegisters,indexRegisters,specialRegisters);

        //This is used to make the registers editable by a user.
        view.setCellFactory(new Callback<TreeView<String>, TreeCell<String>>() {
            @Override
            public TreeCell<String> call(TreeView<String> treeView) {
                return new TextFieldTreeCellImpl();
            }
        });

        view.setShowRoot(false);
        view.setRoot(root);

        facade.requestRenderOnBreakpoint(this);
        facade.requestRenderOnNumberFormatChange(this);
    }

    public TreeView getView() {
        return view;
    }

    @Override
    public void update(GuiFacade facade) {
        HardwareExtension hardware=facade.getSimulationHardware();
        // Without hardware nothing changes: the old values and the disabled state both stay.
        if (hardware!=null) {
            A.setData(hardware.getA().toUnsignedInt());
            B.setData(hardware.getB().toUnsignedInt());
            X.setData(hardware.getX());
            Y.setData(hardware.getY());
            // PC shows the facade's apparent program counter, the same value an edit of PC sets,
            // rather than reading it from the hardware.
            PC.setData(facade.getApparentProgramCounter());
            // refresh makes the cells rerun updateItem, which rebuilds each value graphic from
            // render().
            view.refresh();
            // Re-enables the tree after a previous endSimulation.
            view.setDisable(false);
        }
    }

    @Override
    public void endSimulation() {
        view.setDisable(true);
    }
}
