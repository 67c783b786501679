/*
 * Gives ViewModelProvider a way to build SearchViewModel with its four repository and use-case
 * dependencies. The factory only holds these dependencies and passes them to the constructor.
 */
package com.tordato.countryradios.screens.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlano.gamesapi.repository.GamesRepository
import com.garlano.ituner.repositories.CatalogRepository
import com.garlano.ituner.repositories.search.SearchRepository
import com.garlano.ituner.usecases.usercontent.UserContentUseCase

class SearchViewModelFactory(
    private val repository: SearchRepository,
    private val contentRepository: CatalogRepository,
    private val favoritesUseCase: UserContentUseCase,
    private val gamesRepository: GamesRepository
) : ViewModelProvider.Factory {
    /**
     * Each call returns a new SearchViewModel through an unchecked cast, whatever modelClass is
     * requested.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SearchViewModel(repository, contentRepository, favoritesUseCase, gamesRepository) as T
    }
}
