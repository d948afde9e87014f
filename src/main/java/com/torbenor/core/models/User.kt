/*
 * Stores session tokens per user email: findOrAddUser updates the tokens of an existing user
 * through refreshSession, or inserts a new user through addUser, and both return the saved entity.
 */
package com.torbenor.core.models

import com.torbenor.core.database.UserDao
import com.torbenor.core.database.UserEntity
import com.torbenor.libcnsservers.Session
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.i

suspend fun UserDao.addUser(email: String, session: Session): UserEntity {
    getLogger(this).i("Creating user: $email")

    val user = UserEntity(0, email, session.auth_token, session.csrf_token, session.refresh_token)

    val id = addUser(user)

    // The new row is read back by the id the insert returned, narrowed to Int.
    val entity = findById(id.toInt())

    entity?.let {
        return entity
    }

    throw RuntimeException("Couldn't insert user")
}

suspend fun UserDao.findOrAddUser(email: String, session: Session): UserEntity {
    // A user found by email gets the given session's tokens.
    return findByMail(email)?.let { refreshSession(this, it.uid, session) } ?: addUser(email, session)
}

suspend fun refreshSession(userDao: UserDao, userId: Int, newSession: Session): UserEntity = with(userDao) {
    val entity = findById(userId)

    // apply makes the expression yield the entity itself after update, not update's result.
    entity?.apply {
        authToken = newSession.auth_token
        refreshToken = newSession.refresh_token
        csrfToken = newSession.csrf_token

        update(this)
    } ?: run {
        throw RuntimeException("No user with corresponding id")
    }
}
