/*
 * Declares the Dagger component tree from which Hilt's generated code is built. SingletonC is the
 * root @Component, and its builder modules make ActivityRetainedC and ServiceC its subcomponents;
 * ActivityRetainedC adds ActivityC and ViewModelC, ActivityC adds FragmentC and ViewC, and
 * FragmentC adds ViewWithFragmentC. Each nested builder module both lists one subcomponent and
 * binds its Builder to Hilt's generic builder interface, so Hilt's component managers can ask for
 * the generic type and receive that subcomponent's builder. The classes are abstract; Dagger
 * generates their implementations, and the entry-point interfaces each one implements are what
 * lets the managers reach bindings from outside the graph.
 */
package app.spotify.music;

import app.spotify.music.di.AppModule;
import app.spotify.music.ui.notification.PlaybackService_GeneratedInjector;
import app.spotify.music.ui.viewmodel.AlbumViewModel_HiltModules;
import app.spotify.music.ui.viewmodel.AlternativeSearchViewModel_HiltModules;
import app.spotify.music.ui.viewmodel.ArtistViewModel_HiltModules;
import app.spotify.music.ui.viewmodel.CategoryViewModel_HiltModules;
import app.spotify.music.ui.viewmodel.HomeViewModel_HiltModules;
import app.spotify.music.ui.viewmodel.LibraryViewModel_HiltModules;
import app.spotify.music.ui.viewmodel.LikedSongsViewModel_HiltModules;
import app.spotify.music.ui.viewmodel.LyricsViewModel_HiltModules;
import app.spotify.music.ui.viewmodel.PlayerViewModel_HiltModules;
import app.spotify.music.ui.viewmodel.PlaylistViewModel_HiltModules;
import app.spotify.music.ui.viewmodel.SearchViewModel_HiltModules;
import app.spotify.music.ui.viewmodel.ShowViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

public final class MyApplication_HiltComponents {

    /**
     * Activity-level subcomponent, child of ActivityRetainedC through ActivityCBuilderModule.
     * Implementing MainActivity_GeneratedInjector makes Dagger generate injectMainActivity here,
     * which Hilt_MainActivity calls. Its entry points expose the activity's default ViewModel
     * factories and the fragment and view builders, and FragmentCBuilderModule and
     * ViewCBuilderModule make FragmentC and ViewC its children.
     */
    @Subcomponent(modules = {HiltWrapper_ActivityModule.class, HiltWrapper_DefaultViewModelFactories_ActivityModule.class, FragmentCBuilderModule.class, ViewCBuilderModule.class})
    public abstract static class ActivityC implements MainActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
        // Bound to ActivityComponentBuilder by ActivityCBuilderModule, so Hilt obtains it through
        // the generic type.
        @Subcomponent.Builder
        interface Builder extends ActivityComponentBuilder {
        }
    }

    /**
     * ViewModel subcomponent, child of ActivityRetainedC. It installs the BindsModule of each of
     * the twelve view-model module holders plus the HiltViewModelFactory module, and its
     * ViewModelFactoriesEntryPoint lets HiltViewModelFactory reach those bindings once a
     * ViewModelC exists. A view model listed here but missing from ActivityRetainedC's KeyModule
     * list is not paired with its key module.
     */
    @Subcomponent(modules = {AlbumViewModel_HiltModules.BindsModule.class, AlternativeSearchViewModel_HiltModules.BindsModule.class, ArtistViewModel_HiltModules.BindsModule.class, CategoryViewModel_HiltModules.BindsModule.class, HiltWrapper_HiltViewModelFactory_ViewModelModule.class, HomeViewModel_HiltModules.BindsModule.class, LibraryViewModel_HiltModules.BindsModule.class, LikedSongsViewModel_HiltModules.BindsModule.class, LyricsViewModel_HiltModules.BindsModule.class, PlayerViewModel_HiltModules.BindsModule.class, PlaylistViewModel_HiltModules.BindsModule.class, SearchViewModel_HiltModules.BindsModule.class, ShowViewModel_HiltModules.BindsModule.class})
    public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
        @Subcomponent.Builder
        interface Builder extends ViewModelComponentBuilder {
        }
    }

    /**
     * Fragment subcomponent, child of ActivityC; ViewWithFragmentCBuilderModule gives it the
     * ViewWithFragmentC child, and its entry points expose fragment ViewModel factories and that
     * child's builder.
     */
    @Subcomponent(modules = {ViewWithFragmentCBuilderModule.class})
    public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
        @Subcomponent.Builder
        interface Builder extends FragmentComponentBuilder {
        }
    }

    /**
     * Leaf subcomponent with no modules, reached from FragmentC.
     */
    @Subcomponent
    public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
        @Subcomponent.Builder
        interface Builder extends ViewWithFragmentComponentBuilder {
        }
    }

    /**
     * Leaf subcomponent with no modules, reached from ActivityC.
     */
    @Subcomponent
    public abstract static class ViewC implements ViewComponent, GeneratedComponent {
        @Subcomponent.Builder
        interface Builder extends ViewComponentBuilder {
        }
    }

    /**
     * Scoped with ActivityRetainedScoped, so bindings carrying that scope are created once per
     * retained component and shared by all its children. It installs the KeyModule of the same
     * twelve view-model holders that ViewModelC uses for BindsModule, the saved-state-handle
     * module and the lifecycle module, and its builder modules make ActivityC and ViewModelC its
     * children.
     */
    @dagger.hilt.android.scopes.ActivityRetainedScoped
    @Subcomponent(modules = {HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class, ActivityCBuilderModule.class, ViewModelCBuilderModule.class, AlbumViewModel_HiltModules.KeyModule.class, AlternativeSearchViewModel_HiltModules.KeyModule.class, ArtistViewModel_HiltModules.KeyModule.class, CategoryViewModel_HiltModules.KeyModule.class, HomeViewModel_HiltModules.KeyModule.class, LibraryViewModel_HiltModules.KeyModule.class, LikedSongsViewModel_HiltModules.KeyModule.class, LyricsViewModel_HiltModules.KeyModule.class, PlayerViewModel_HiltModules.KeyModule.class, PlaylistViewModel_HiltModules.KeyModule.class, SearchViewModel_HiltModules.KeyModule.class, ShowViewModel_HiltModules.KeyModule.class, HiltWrapper_ActivitySavedStateHandleModule.class})
    public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
        @Subcomponent.Builder
        interface Builder extends ActivityRetainedComponentBuilder {
        }
    }

    /**
     * Service subcomponent, child of SingletonC; implementing PlaybackService_GeneratedInjector
     * makes Dagger generate that injector's method here.
     */
    @Subcomponent
    public abstract static class ServiceC implements PlaybackService_GeneratedInjector, ServiceComponent, GeneratedComponent {
        @Subcomponent.Builder
        interface Builder extends ServiceComponentBuilder {
        }
    }

    /**
     * Root component: AppModule and ApplicationContextModule supply app-wide bindings, and its
     * builder modules give it the ActivityRetainedC and ServiceC children. It implements
     * MyApplication_GeneratedInjector, so application injection is generated here.
     */
    @Component(modules = {AppModule.class, ApplicationContextModule.class, HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class, ActivityRetainedCBuilderModule.class, ServiceCBuilderModule.class})
    @javax.inject.Singleton
    @Singleton
    public abstract static class SingletonC implements MyApplication_GeneratedInjector, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
    }

    @dagger.Module(subcomponents = {ViewWithFragmentC.class})
    interface ViewWithFragmentCBuilderModule {
        @Binds
        ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
    }

    @dagger.Module(subcomponents = {FragmentC.class})
    interface FragmentCBuilderModule {
        @Binds
        FragmentComponentBuilder bind(FragmentC.Builder builder);
    }

    @dagger.Module(subcomponents = {ViewC.class})
    interface ViewCBuilderModule {
        @Binds
        ViewComponentBuilder bind(ViewC.Builder builder);
    }

    /**
     * Installed only by ActivityRetainedC, so ViewModelC builders are available only beneath a
     * retained component.
     */
    @dagger.Module(subcomponents = {ViewModelC.class})
    interface ViewModelCBuilderModule {
        @Binds
        ViewModelComponentBuilder bind(ViewModelC.Builder builder);
    }

    @dagger.Module(subcomponents = {ActivityC.class})
    interface ActivityCBuilderModule {
        @Binds
        ActivityComponentBuilder bind(ActivityC.Builder builder);
    }

    @dagger.Module(subcomponents = {ActivityRetainedC.class})
    interface ActivityRetainedCBuilderModule {
        @Binds
        ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
    }

    /**
     * Installed by SingletonC, so a service component can be built without any activity.
     */
    @dagger.Module(subcomponents = {ServiceC.class})
    interface ServiceCBuilderModule {
        @Binds
        ServiceComponentBuilder bind(ServiceC.Builder builder);
    }

    /**
     * Private constructor, so the class serves only as a holder for the nested types.
     */
    private MyApplication_HiltComponents() {
    }
}
