package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import com.weldaza.fma.core.data.cache.entities.ClientCreditCardEntity
import com.weldaza.fma.model.ClientCreditCard
import emptyScreenViewModel.ClientCreditCardEntityMapper

@Dao
abstract class ClientCreditCardDao : BaseDao<ClientCreditCardEntity>() {
    companion object {
        private const val tableName = "client_credit_card"
    }

    /**
     * Saves a credit card for a specific client at a site.
     *
     * @param siteId The ID of the site where the client has the credit card
     * @param clientId The ID of the client who owns the credit card
     * @param creditCard The credit card information to save
     */
    suspend fun saveCreditCard(
        siteId: String,
        clientId: String,
        creditCard: ClientCreditCard,
    ) {
        // The site and client ids are written into the entity, which is how getCreditCard finds it
        // again.
        insert(ClientCreditCardEntityMapper.toEntity(creditCard, siteId, clientId))
    }

    /**
     * Gets a credit card for a specific client at a site.
     *
     * @param siteId The ID of the site where the client has the credit card
     * @param clientId The ID of the client whose credit card to retrieve
     * @return The client's credit card if found, null otherwise
     */
    @Query("SELECT * FROM $tableName WHERE site_id = :siteId AND client_id = :clientId LIMIT 1")
    abstract suspend fun getCreditCard(
        siteId: String,
        clientId: String,
    ): ClientCreditCardEntity?

    /**
     * Deletes all credit cards from the cache.
     */
    @Query("DELETE FROM $tableName")
    abstract suspend fun deleteAllCreditCards()
}
