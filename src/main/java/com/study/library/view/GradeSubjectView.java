/*
 * Builds a two-column picker with a grade list beside a subject list, seeded with the grade and
 * subject stored by CommonModelManageLibrary. Tapping a grade refills the subject column with that
 * grade's subjects; tapping a subject records the pair and, when a listener is set, stores both
 * back to CommonModelManageLibrary and reports them. The hasAll flag chooses Grade.values() and
 * getSubjects() over getAllGrades() and getAllSubjects(), and it has to be set before init runs
 * because the lists are built there.
 */
package com.study.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.study.library.R;
import com.study.library.adapter.DialogListViewAdapter;
import com.study.library.model.Grade;
import com.study.library.model.Subject;
import com.study.library.modelmanage.CommonModelManageLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * 年级，科目选择的控件
 *
 */
public class GradeSubjectView extends LinearLayout {

    private ListView gradeListView;
    private ListView subjectListView;

    private Context mContext;
    private OnSelectListener mOnSelectListener;

    private DialogListViewAdapter<Grade> gradeAdapter;
    private DialogListViewAdapter<Subject> subjectAdapter;
    private ArrayList<Subject> subjectList = new ArrayList<Subject>();
    private LinkedList<Grade> gradeList = new LinkedList<Grade>();

    /**
     * The last confirmed pair, written only on a subject tap; a grade tap leaves them alone.
     */
    private Grade selectGrade;
    private Subject selectSubject;
    /**
     * Read only while building lists; only the two-argument constructor sets it, and it does so
     * before init.
     */
    private boolean hasAll = false;

    public GradeSubjectView(Context context) {
        super(context);
        init(context);
    }

    public GradeSubjectView(Context context, boolean hasAll) {
        super(context);
        this.hasAll = hasAll;
        init(context);
    }

    public GradeSubjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void updateShowText(String showArea, String showBlock) {
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_grade, this, true);

        gradeListView = (ListView) findViewById(R.id.listView);
        subjectListView = (ListView) findViewById(R.id.listView2);

        if (hasAll) {
            gradeList.addAll(Arrays.asList(Grade.values()));
        } else {
            gradeList.addAll(Arrays.asList(Grade.getAllGrades()));
        }
        gradeAdapter = new DialogListViewAdapter<Grade>(context, gradeList, R.drawable.choose_item_selected, R.drawable.choose_item_selector);
        gradeAdapter.setSelectedData(CommonModelManageLibrary.getInstance().getGrade(mContext));
        gradeListView.setAdapter(gradeAdapter);

        // The subject column starts with the subjects of the stored grade, not of any row the user
        // picked, and highlights the stored subject.
        if (hasAll) {
            subjectList.addAll(Arrays.asList(CommonModelManageLibrary.getInstance().getGrade(mContext).getSubjects()));
        } else {
            subjectList.addAll(Arrays.asList(CommonModelManageLibrary.getInstance().getGrade(mContext).getAllSubjects()));
        }
        subjectAdapter = new DialogListViewAdapter<Subject>(context, subjectList, R.drawable.choose_item_right, R.drawable.choose_subject_item_selector);
        subjectAdapter.setSelectedData(CommonModelManageLibrary.getInstance().getSubject(mContext));
        subjectListView.setAdapter(subjectAdapter);

        initListener();
    }

    private void initListener() {
        gradeAdapter.setOnItemClickListener(new DialogListViewAdapter.OnItemClickListener<Grade>() {
            @Override
            public void onItemClick(View view, int position, Grade sGrade) {
                // Returning to the grade of the last confirmed pair re-highlights its subject; any
                // other grade clears the subject highlight. Grades are compared by reference.
                if (selectGrade == sGrade) {
                    subjectAdapter.setSelectedData(selectSubject);
                } else {
                    subjectAdapter.setSelectedData(null);
                }

                // The list is cleared and refilled in place, then the adapter is notified, so the
                // subject column shows the tapped grade's subjects.
                subjectList.clear();

                if (hasAll) {
                    subjectList.addAll(Arrays.asList(sGrade.getSubjects()));
                } else {
                    subjectList.addAll(Arrays.asList(sGrade.getAllSubjects()));
                }
                subjectAdapter.notifyDataSetChanged();
            }
        });

        subjectAdapter.setOnItemClickListener(new DialogListViewAdapter.OnItemClickListener<Subject>() {
            @Override
            public void onItemClick(View view, int position, Subject sSubject) {
                // The grade comes from the grade adapter's current selection, not from the grade
                // argument of the last grade tap.
                selectGrade = gradeAdapter.getSelectData();
                selectSubject = sSubject;
                if (mOnSelectListener != null) {
                    Grade sGrade = gradeAdapter.getSelectData();

                    // With no grade selected nothing is saved or reported, although selectGrade
                    // and selectSubject were already updated above.
                    if (sGrade == null || sSubject == null) return;

                    CommonModelManageLibrary.getInstance().saveGrade(sGrade, mContext);
                    CommonModelManageLibrary.getInstance().saveSubject(sSubject, mContext);

                    mOnSelectListener.getValue(selectGrade, sSubject);
                }
            }
        });
    }

    /**
     * 设置默认选中的年纪
     */
    public void setDefaultSelect(int gradePosition, int subjectPosition) {
        // Positions only scroll the two lists; they do not change which grade or subject the
        // adapters highlight.
        if (gradeListView != null && subjectListView != null) {
            gradeListView.setSelection(gradePosition);
            subjectListView.setSelection(subjectPosition);
        }
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    /**
     * 当选中后的回调接口
     */
    public interface OnSelectListener {
        /**
         * Receives the grade and subject after both have been saved.
         */
        void getValue(Grade grade, Subject subject);
    }


}
