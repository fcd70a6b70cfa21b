/*
 * Shows job market offers in a RecyclerView, one job_offer_item row for each Job in the list given
 * at construction. onCreateViewHolder inflates a row and stores its three TextViews in a
 * JobViewHolder. onBindViewHolder fills those views from the Job at the bound position, so the row
 * count and the row content come from the same list.
 */
package com.norrovia.suna.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovia.suna.R;
import com.norrovia.suna.models.Job;

import java.util.ArrayList;

/**
 * A RecyclerView adapter for the offers of the job market.
 */
public class JobOfferAdapter extends RecyclerView.Adapter<JobOfferAdapter.JobViewHolder> {

    private final ArrayList<Job> jobs;

    public JobOfferAdapter(ArrayList<Job> items) {
        // The caller's list itself is stored, so getItemCount and binding always read its current
        // contents.
        jobs = items;
    }

    @Override
    public JobViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.job_offer_item, parent, false);
        return new JobViewHolder(v);
    }

    @Override
    public void onBindViewHolder(JobViewHolder holder, int position) {
        Job job = jobs.get(position);
        holder.company.setText(job.getCompany());
        // The skill type and the int level are joined with one space, so "Manufacturing" and 5
        // show as "Manufacturing 5".
        holder.skill.setText(job.getSkillType() + " " + job.getSkillLevel());
        holder.salary.setText(job.getSalary());
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    /**
     * Finds the row's TextViews once, so rebinding a recycled row needs no findViewById search.
     */
    static class JobViewHolder extends RecyclerView.ViewHolder {
        final TextView company;
        final TextView skill;
        final TextView salary;

        JobViewHolder(View itemView) {
            super(itemView);
            company = (TextView) itemView.findViewById(R.id.job_company);
            skill = (TextView) itemView.findViewById(R.id.job_skill);
            salary = (TextView) itemView.findViewById(R.id.job_salary);
        }
    }
}
