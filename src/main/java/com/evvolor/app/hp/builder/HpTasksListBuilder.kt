/*
 * Orders tasks for display: chained setters store the tasks and a type order, and build() puts all
 * tasks not completed before the completed ones, with each group ranked by its type's place in
 * that order.
 */
package com.evvolor.app.hp.builder

import com.evvolor.app.hp.model.HpTask

class HpTasksListBuilder {
    private var order: List<HpTask.Type>? = null
    private var tasks: List<HpTask>? = null

    fun setDefaultOrder(): HpTasksListBuilder {
        this.order = HpTask.Type.getDefaultOrder()
        return this
    }

    fun setTasks(tasksList: List<HpTask>): HpTasksListBuilder {
        this.tasks = tasksList
        return this
    }

    /**
     * sortedBy is stable, so tasks of the same type keep their input order, and a type missing
     * from the order gets index -1 and sorts first. Example: order [A, B] with B-open, A-done,
     * A-open yields A-open, B-open, A-done.
     */
    private fun updateAndSortTasks(
        tasksList: List<HpTask>,
        taskTypeOrder: List<HpTask.Type>
    ): List<HpTask> {
        // Separate completed and incomplete tasks
        val completedList = tasksList.filter { task ->
            task.status == HpTask.Status.Completed
        }
        val incompletedList = tasksList.filterNot { task ->
            task.status == HpTask.Status.Completed
        }
        // Sort both groups by the position of their type in the order list
        val sortedCompletedTasks = completedList.sortedBy { task ->
            taskTypeOrder.indexOf(task.type)
        }
        val sortedIncompletedTasks = incompletedList.sortedBy { task ->
            taskTypeOrder.indexOf(task.type)
        }
        // Incomplete tasks come first, followed by completed ones
        return if (sortedIncompletedTasks.isNotEmpty()) {
            sortedIncompletedTasks + sortedCompletedTasks
        } else {
            sortedCompletedTasks
        }
    }

    fun build(): List<HpTask> {
        val tasks = this.tasks
        val order = this.order
        // Copying the fields into locals lets this check smart-cast them; calling build() before
        // both setters throws IllegalArgumentException.
        require(tasks != null && order != null) {
            "Order and Tasks must be set before calling build()"
        }
        return updateAndSortTasks(tasks, order)
    }
}
