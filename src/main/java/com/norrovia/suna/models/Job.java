/*
 * Holds a job offer's company, skill type, skill level and salary, which JobOfferAdapter reads to
 * fill one row. The salary stays the text it was given.
 */
package com.norrovia.suna.models;

/**
 * One offer of the job market.
 */
public class Job {

    private final String company;
    private final String skillType;
    /**
     * Kept as an int; JobOfferAdapter appends it after the skill type.
     */
    private final int skillLevel;
    private final String salary;

    public Job(String title, String imageUrl, String company, String skillType, int skillLevel, String salary,
               String employeesCount, String companyId) {
        this.company = company;
        this.skillType = skillType;
        this.skillLevel = skillLevel;
        this.salary = salary;
    }

    public String getCompany() {
        return company;
    }

    public String getSkillType() {
        return skillType;
    }

    public int getSkillLevel() {
        return skillLevel;
    }

    public String getSalary() {
        return salary;
    }
}
