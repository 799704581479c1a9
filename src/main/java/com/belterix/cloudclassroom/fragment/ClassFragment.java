/*
 * Hosts two tabs, awards and student groups, each shown by creating a new child fragment in
 * fragment_container and making it the activity's current fragment. A pending switch to the group
 * tab is kept in the toGroup flag and carried out when the fragment resumes, becomes unhidden, or
 * receives a create-group request while visible. A create-group request stores its ids and name
 * here and sets the activity's isStartCreateGroup flag, and those values are passed on to the
 * group fragment. From the group tab, a create request opens CreateGroupFragment in the full-size
 * container.
 */
package com.belterix.cloudclassroom.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belterix.cloudclassroom.R;

public class ClassFragment extends BaseFragment {

    private View view;

    private LinearLayout llAward;
    private LinearLayout llGroup;

    private String classId;
    private String teacherId;
    private String name;
    private String groupId;

    private AwardFragment awardFragment;
    private StudentGroupFragment studentGroupFragment;

    /**
     * Set from outside through setToGroup; cleared each time the deferred group switch is carried
     * out, so it runs once per request.
     */
    private boolean toGroup = false;

    @Override
    public View onProvideView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.layout_class_fragment, null, false);
            llAward = (LinearLayout) view.findViewById(R.id.ll_award);
            llGroup = (LinearLayout) view.findViewById(R.id.ll_group);
            // On first build the award tab is shown unless a group switch is pending; in that case
            // onResume opens the group tab instead.
            if (!isToGroup()) {
                toAward();
            }
            setListeners();
        }
        return view;
    }

    public void toAward() {
        // Each call builds a fresh AwardFragment and replaces the field, so the getter below
        // returns the new one.
        awardFragment = new AwardFragment();
        FragmentNavController fh = new FragmentNavController("awardfragment");
        fh.addChildFragment(ClassFragment.this, getAwardFragment(), R.id.fragment_container);
        if (base_act != null) {
            base_act.setCurrentFragment(getAwardFragment());
        }
    }

    public void toGroup() {
        studentGroupFragment = new StudentGroupFragment();
        studentGroupFragment.setCreateGroupListener(new StudentGroupFragment.CreateGroupListener() {
            @Override
            public void CreateGroup(Bundle bundle) {
                // The bundle supplied by the group fragment becomes the arguments of the
                // create-group screen, which uses the full-size container rather than the tab
                // area.
                CreateGroupFragment f = new CreateGroupFragment();
                f.setArguments(bundle);
                FragmentNavController fh = new FragmentNavController("creategroupfragment");
                fh.addChildFragment(ClassFragment.this, f, R.id.fragment_container_full);
                base_act.setCurrentFragment(f);
            }
        });
        FragmentNavController fh = new FragmentNavController("studentgroupfragment");
        fh.addChildFragment(ClassFragment.this, getStudentGroupFragment(), R.id.fragment_container);
        if (base_act != null) {
            // The values saved by startStudentCreateGroup are forwarded to the newly created group
            // fragment.
            if (base_act.isStartCreateGroup) {
                studentGroupFragment.startStudentCreateGroup(classId, teacherId, name, groupId);
            }
            base_act.setCurrentFragment(getStudentGroupFragment());
        }
    }

    /**
     * Saves the request details and raises the activity flag; if a group switch is pending and
     * this fragment is visible, the group tab opens at once, and any existing group fragment also
     * receives the details.
     */
    public void startStudentCreateGroup(String classId, String teacherId, String name, String groupId) {
        this.classId = classId;
        this.teacherId = teacherId;
        this.name = name;
        this.groupId = groupId;
        if (base_act != null) {
            base_act.isStartCreateGroup = true;
        }
        if (isToGroup() && isVisible()) {
            // Already on screen (toStudentGroup changed no tab): show the group tab now.
            toGroup();
            // Clearing the flag keeps onResume and onHiddenChanged from building the group tab a
            // second time.
            setToGroup(false);
        }
        if (studentGroupFragment != null) {
            studentGroupFragment.startStudentCreateGroup(classId, teacherId, name, groupId);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The launcher's tabs are hidden and shown, not resumed again: a waiting group request is
        // handled here as in onResume.
        if (!hidden && isToGroup()) {
            // The flag is cleared right after the switch, so showing the fragment again keeps the
            // current tab.
            toGroup();
            setToGroup(false);
        }
    }

    @Override
    public void onResume() {
        // The pending group tab is built before super.onResume runs.
        if (isToGroup()) {
            toGroup();
            setToGroup(false);
        }
        super.onResume();
    }

    private void setListeners() {
        llAward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAward();
            }
        });

        llGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toGroup();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onSideBarBtnPressed(View view, int state) {
        return false;
    }

    public AwardFragment getAwardFragment() {
        return awardFragment;
    }

    public void setAwardFragment(AwardFragment awardFragment) {
        this.awardFragment = awardFragment;
    }

    public StudentGroupFragment getStudentGroupFragment() {
        return studentGroupFragment;
    }

    public void setStudentGroupFragment(StudentGroupFragment studentGroupFragment) {
        this.studentGroupFragment = studentGroupFragment;
    }

    /**
     * True while a switch to the group tab is waiting to be carried out.
     */
    public boolean isToGroup() {
        return toGroup;
    }

    public void setToGroup(boolean toGroup) {
        this.toGroup = toGroup;
    }
}
