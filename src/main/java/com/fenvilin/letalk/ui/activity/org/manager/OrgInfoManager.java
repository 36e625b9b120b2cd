/*
 * Holds, as a process-wide singleton, the organisation tree being browsed: the root org, the
 * current department, the path of departments down to it, and two separate department lists used
 * by other code. Navigation starts with setRootInfo, initOrgTree or initDepartTree; after that,
 * enterDepart and leaveDepart push and pop the path, and each of these calls leaves currentDepart
 * as the last path entry. reset drops everything. The getters return the live lists, so callers
 * see and change the shared state.
 */
package com.fenvilin.letalk.ui.activity.org.manager;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.http.entity.oa.DepartInfo;
import com.fenvilin.letalk.http.entity.oa.OrgInfo;

import java.util.ArrayList;
import java.util.List;

public class OrgInfoManager {

    /**
     * Being volatile, together with the double-checked lock in getInstance, means no thread sees a
     * partly built instance.
     */
    private static volatile OrgInfoManager instance;
    private OrgInfo rootInfo;
    /**
     * The department whose contents are shown; it is null after reset until setRootInfo or an init
     * call sets it.
     */
    private DepartInfo currentDepart;
    /**
     * Built once by setRootInfo and then reused, so its name and dptId are overwritten each time a
     * root org is set.
     */
    private DepartInfo rootDepart;

    /**
     * The path from the outermost department to currentDepart, outermost first; leaveDepart never
     * shrinks it below one entry.
     */
    private List<DepartInfo> selectedDeparts = new ArrayList<>();
    /**
     * Departments picked in a dialog. setAllSelected in OrgSelectionManager clears this list and
     * refills it.
     */
    private List<DepartInfo> dialogDeparts = new ArrayList<>();
    /**
     * A separate list that is replaced whole by setExtraDeparts or grown one entry at a time by
     * addExtraDepart.
     */
    private List<DepartInfo> extraDeparts = new ArrayList<>();

    private OrgInfoManager() {
    }

    public static OrgInfoManager getInstance() {
        if (instance == null) {
            synchronized (OrgInfoManager.class) {
                if (instance == null) {
                    instance = new OrgInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * The root department is created once, becomes currentDepart and is renamed to the root org,
     * with the org id used as its dptId. rootInfo must be non-null.
     */
    public void setRootInfo(OrgInfo rootInfo) {
        if (this.rootDepart == null) {
            this.rootDepart = new DepartInfo();
        }
        this.currentDepart = this.rootDepart;
        this.rootInfo = rootInfo;
        this.currentDepart.setName(rootInfo.getOrgName());
        this.currentDepart.setDptId(rootInfo.getOrgId());
    }

    public OrgInfo getRootInfo() {
        return rootInfo;
    }

    public DepartInfo getCurrentDepart() {
        return currentDepart;
    }

    /**
     * Forgets the tree opened before: current department, path and marked departments.
     */
    public void reset() {
        rootInfo = null;
        currentDepart = null;
        rootDepart = null;
        selectedDeparts.clear();
        dialogDeparts.clear();
        extraDeparts.clear();
    }

    /**
     * Opens an organisation: its root department is the current one and the whole path.
     */
    public void initOrgTree(DepartInfo root) {
        currentDepart = root;
        selectedDeparts.clear();
        selectedDeparts.add(root);
    }

    /**
     * Opens a department below its parents (outermost first): the path runs through them to it.
     */
    public void initDepartTree(DepartInfo depart, List<DepartInfo> parents) {
        currentDepart = depart;
        selectedDeparts.clear();
        if (parents != null) {
            selectedDeparts.addAll(parents);
        }
        selectedDeparts.add(depart);
    }

    /**
     * Goes one department deeper along the path.
     */
    public void enterDepart(DepartInfo depart) {
        currentDepart = depart;
        selectedDeparts.add(depart);
    }

    /**
     * Goes back to the parent on the path; false when the path has only one department left.
     */
    public boolean leaveDepart() {
        // Example: the path [root, sales, east] pops east and makes sales current. With only
        // [root] left, nothing changes and false is returned.
        if (selectedDeparts.size() <= 1) {
            return false;
        }
        selectedDeparts.remove(selectedDeparts.size() - 1);
        currentDepart = selectedDeparts.get(selectedDeparts.size() - 1);
        return true;
    }

    public List<DepartInfo> getSelectedDeparts() {
        // An empty path is first filled with currentDepart, which adds null if nothing has been
        // opened yet.
        if (selectedDeparts == null || selectedDeparts.size() == 0) {
            selectedDeparts.add(getCurrentDepart());
        }
        return selectedDeparts;
    }

    /**
     * Makes the path a single department without touching currentDepart. A null argument is logged
     * and leaves the path as it was.
     */
    public void replaceSelectedDepart(DepartInfo departInfo) {
        if (departInfo == null) {
            Debugger.d("OrgInfoManager", "addSelectDpt list is empty");
            return;
        }
        if (selectedDeparts != null && selectedDeparts.size() > 0) {
            selectedDeparts.clear();
        }
        selectedDeparts.add(departInfo);
    }

    /**
     * Appends rootDepart, then the parents, then the department to whatever path is already there,
     * without clearing it first and without changing currentDepart. rootDepart is null unless
     * setRootInfo has run.
     */
    public void selectDepartWithParents(DepartInfo departInfo, List<DepartInfo> parents) {
        if (departInfo == null) {
            Debugger.d("OrgInfoManager", "addSelectDpt list is empty");
            return;
        }
        selectedDeparts.add(rootDepart);
        if (parents != null && parents.size() > 0) {
            selectedDeparts.addAll(parents);
        }

        selectedDeparts.add(departInfo);
    }

    public void clearSelectedDeparts() {
        if (selectedDeparts != null && selectedDeparts.size() > 0) {
            selectedDeparts.clear();
        }
    }

    /**
     * A null argument is ignored. Duplicates are kept, and removeDialogDepart removes only the
     * first equal entry, as List.remove(Object) does.
     */
    public void addDialogDepart(DepartInfo departInfo) {
        if(departInfo == null) {
            return;
        }
        if (dialogDeparts != null) {
            dialogDeparts.add(departInfo);
        }
    }

    public void removeDialogDepart(DepartInfo departInfo) {
        if(departInfo == null){ return; }
        if (dialogDeparts != null) {
            dialogDeparts.remove(departInfo);
        }
    }

    public void clearDialogDeparts() {
        if (dialogDeparts != null) {
            dialogDeparts.clear();
        }
    }

    public List<DepartInfo> getDialogDeparts() {
        return dialogDeparts;
    }

    public void addExtraDepart(DepartInfo departInfo) {
        if(departInfo == null) {
            return;
        }
        if (extraDeparts != null) {
            extraDeparts.add(departInfo);
        }
    }

    public List<DepartInfo> getExtraDeparts() {
        return extraDeparts;
    }

    /**
     * departInfos must not be null, because addAll is called on it. The list returned is the
     * manager's own list.
     */
    public List<DepartInfo> setExtraDeparts(List<DepartInfo> departInfos) {
        if (extraDeparts != null && extraDeparts.size() > 0) {
            extraDeparts.clear();
        }
        extraDeparts.addAll(departInfos);

        return extraDeparts;
    }
}
