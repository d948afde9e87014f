/*
 * Given a turbine, it passes every emission of that turbine's campaign database flow to the
 * current collector, so turbine streams can flat-map into campaigns.
 */
package com.torbenor.dronoblade_android.checklist_screen

import com.torbenor.core.database.TurbineEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class CampaignFlatMapLambda(private val vm: ChecklistVM) {
    suspend operator fun FlowCollector<Any?>.invoke(entity: TurbineEntity) {
        emitAll(vm.db.campaignDao().getCampaignFlow(entity.campaignId))
    }
}
